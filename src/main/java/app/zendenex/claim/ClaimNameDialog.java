/*
 * Builds a dialog for renaming a claim. setClaim must be called before create, since create reads
 * the claim's name and locale to fill the label and the input. Save passes non-blank text to the
 * ClaimTabListener and dismisses, while Exit only dismisses.
 */
package app.zendenex.claim;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import app.game.zendenex.R;

import sgn.zendenex.InputUtils;
import sgn.zendenex.pojo.fclaim.Claim;

public class ClaimNameDialog extends AlertDialog.Builder {
  private Claim claim;
  private ClaimTabListener listener;
  private Context context;
  private AlertDialog dialog;
  private EditText nameInput;
  private TextView nameLabel;

  public ClaimNameDialog (Context context) {
    super(context);
    this.context = context;
  }

  public void setClaim(Claim claim, ClaimTabListener listener) {
    this.claim = claim;
    this.listener = listener;
  }

  /**
   * The input starts with the upper-cased locale text when that is not blank, otherwise with the
   * name, and the cursor goes to its end; the label always shows the raw name.
   */
  @Override public AlertDialog create() {
    View content = LayoutInflater.from(context).inflate(R.layout.alert_claim_name, null);
    setView(content);
    AppCompatButton negative = content.findViewById(R.id.exit_point);
    AppCompatButton positive = content.findViewById(R.id.save_point);
    nameInput = content.findViewById(R.id.name_txt);

    nameLabel = content.findViewById(R.id.edit_name_label);
    nameLabel.setText(claim.name + "");
    String name = claim.name;
    if (!InputUtils.isBlank(claim.locale)) {
      name = claim.locale.toUpperCase();
    }
    nameInput.setText(name +"");
    nameInput.setSelection(nameInput.length());
    negative.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        dialog.dismiss();
      }
    });
    positive.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {

        // Blank text leaves the dialog open and the listener uncalled.
        String text = nameInput.getText()+"";
        if (!InputUtils.isBlank(text)) {
          listener.onNameChanged(text);
          dialog.dismiss();
        }
      }
    });
    // Stored so the button handlers can dismiss the dialog this call builds.
    this.dialog = super.create();
    return dialog;
  }

}
