/*
 * Builds an alert dialog for editing one points value: create() inflates the layout, fills the
 * input with the stored points and wires up the exit and save buttons. Call setValues before
 * create() and before save is pressed. create writes points into the input, and the save handler
 * sends the stored index and the parsed input text to the listener's onPointEdited.
 */
package app.zendenex.claim;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatButton;

import app.game.zendenex.R;

import sgn.zendenex.InputUtils;

public class AddPointDialog extends androidx.appcompat.app.AlertDialog.Builder {

    private Context context;

    private EditText pointInput;
    private Integer index, points;
    private ClaimTabListener listener;
    private androidx.appcompat.app.AlertDialog dialog;

    public AddPointDialog(Context context) {
        super(context);
        this.context = context;
    }

    public void setValues(final int index, final int points, final ClaimTabListener listener) {
        this.index = index;
        this.points = points;
        this.listener = listener;
    }

    @Override
    public androidx.appcompat.app.AlertDialog create() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View alertView = inflater.inflate(R.layout.alert_add_point, null);
        setView(alertView);
        Button exitButton = alertView.findViewById(R.id.exit_point);
        Button saveButton = alertView.findViewById(R.id.save_point);

        pointInput = alertView.findViewById(R.id.point_txt);
        pointInput.setText("" + points);
        // Moves the cursor to the end of the filled-in text; for "25" it sits at offset 2.
        pointInput.setSelection(pointInput.length());

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first. Only then is the input text parsed and reported along
                // with the stored index.
                dialog.dismiss();
                int point = InputUtils.parseIntOrZero("" + pointInput.getText());
                listener.onPointEdited(index, point);
            }
        });
        // Kept in a field because both click handlers dismiss through it, and they run only after
        // create returns.
        dialog = super.create();
        return dialog;
    }
}
