/*
 * Runs the 90-number calling board: a grid of cells, a large reveal of the current number, recent
 * history, speech, and manual or timed automatic calling. initBoard loads the called sequence and
 * board.startIndex. callNextNumber advances one step and posts RevealTask. RevealTask posts
 * ResumeTask, which schedules the next auto call through the handler back into callNextNumber.
 * autoRunning and the handler's queued messages hold the auto-run state, and setPlayIcon clears
 * the queue whenever it sets that state. Mode, delay and speaker choice persist in preferences.
 * onFinishInflate, setOnDrawerListener and initBoard must all run before a number is called.
 */
package sgn.zendenex;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.cardview.widget.CardView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import sgn.zendenex.callback.BoardCallback;
import app.zendenex.claim.ClaimViewModel;
import sgn.zendenex.pojo.fbranding.FBoard;
import sgn.zendenex.pojo.game.Board90Data;
import sgn.zendenex.pojo.game.GameData;
import sgn.zendenex.pojo.game.GameWithTicketHashList;

public class NumberGeneratorScreen extends LinearLayout implements TextToSpeech.OnInitListener
{

    private GridView numberGrid;
    /**
     * Holds one item per number 1..90 in order, so number n sits at index n-1; the adapter reads
     * this list.
     */
    private ArrayList<NumberItem> numberCells = new ArrayList<>();
    private GameWithTicketHashList game;
    TextView bigNumber;
    NumberBoxAdapter numberAdapter;
    Button nextButton;
    RelativeLayout automaticButton;
    private Context ctx;
    private RelativeLayout bottomBar;
    private RelativeLayout boardLayout;
    private RelativeLayout boardControlLayout;
    /**
     * Cached once positive; while it is zero, the next getExtraProcessingTimeIfAny call recomputes
     * it.
     */
    private int extraProcessingTime = 0;
    /**
     * True while timed calling is on; scheduleNextNumber queues nothing while this is false.
     */
    private boolean autoRunning = false;
    // Message code used for the auto-advance handler.
    private int autoMessageCode = 100;
    private TextView infoText;
    private TextView infoText1;
    private TextView dateText;
    private TextView notificationText;
    private TextView pipClaimText;
    private TextToSpeech tts;
    RadioButton radioManual;
    RadioButton radioAutomatic;
    Board90Data board;
    AppCompatButton autoVerifyButton;
    AppCompatButton viewTicketResultButton;
    CardView notificationCard;
    BoardCallback drawerListener;
    private TextView seekBarTitle;
    AppCompatSeekBar timerSeekBar;
    AppCompatImageView speakerIcon;

    /**
     * Each delayed message, whatever its code, triggers one callNextNumber on the thread that owns
     * this handler.
     */
    private Handler handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message message)
        {
            callNextNumber();
            return false;
        }
    });
    AppCompatImageView playButton;
    private Activity activity;
    AppCompatImageView speakerIconSecondary;

    private FBoard boardStyle = new FBoard();
    Button shareButton;

    public NumberGeneratorScreen(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        ctx = context;

    }

    public NumberGeneratorScreen(Context context)
    {
        super(context);
        ctx = context;

    }

    private void showAlert(String message)
    {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
        builder.setTitle("Alert");
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.show();
    }

    /**
     * Saves the mode and swaps the manual next button for the play button and delay controls. It
     * always stops auto-run first.
     */
    private void setAutoModeUi(boolean isAuto)
    {
        setPlayIcon(false);
        if (isAuto)
        {
            setAutoMode(true);

            nextButton.setVisibility(GONE);
            automaticButton.setVisibility(VISIBLE);

            timerSeekBar.setVisibility(VISIBLE);
            seekBarTitle.setVisibility(VISIBLE);

        }
        else
        {
            setAutoMode(false);

            nextButton.setVisibility(VISIBLE);
            automaticButton.setVisibility(GONE);

            timerSeekBar.setVisibility(GONE);
            seekBarTitle.setVisibility(GONE);
        }
    }

    /**
     * Builds the spoken text for a called number. Example: 45 gives "4 5 Forty 5", 40 gives "4
     * zero Forty " with an empty last part, and 7 gives "Only number 7". Numbers 10 to 19 use
     * fixed phrases.
     */
    private String numberToWords(int number)
    {
        if (number < 10)
        {
            return "Only number " + number;

        }
        if (number == 10)
        {
            return "1 Zero Ten";

        }
        if (number == 11)
        {
            return "1 1 Eleven";

        }
        if (number == 12)
        {
            return "1 2 Twelve";

        }
        if (number == 13)
        {
            return "1 3 Thirteen";

        }
        if (number == 14)
        {
            return "1 4 Fourteen";

        }
        if (number == 15)
        {
            return "1 5 Fifteen";

        }
        if (number == 16)
        {
            return "1 6 Sixteen";

        }
        if (number == 17)
        {
            return "1 7 Seventeen";

        }
        if (number == 18)
        {
            return "1 8 Eighteen";

        }
        if (number == 19)
        {
            return "1 9 Nineteen";

        }
        // From here the number is treated as having at least two digits, and only the first two
        // are read.
        String digits = "" + number;
        String firstChar = digits.charAt(0) + "";
        String secondChar = digits.charAt(1) + "";
        String words = "";
        String middle = "";

        if (firstChar.equalsIgnoreCase("2"))
        {
            words = "Twenty";
        }
        else if (firstChar.equalsIgnoreCase("3"))
        {
            words = "Thirty";
        }
        else if (firstChar.equalsIgnoreCase("4"))
        {
            words = "Forty";
        }
        else if (firstChar.equalsIgnoreCase("5"))
        {
            words = "Fifty";
        }
        else if (firstChar.equalsIgnoreCase("6"))
        {
            words = "Sixty";
        }
        else if (firstChar.equalsIgnoreCase("7"))
        {
            words = "Seventy";
        }
        else if (firstChar.equalsIgnoreCase("8"))
        {
            words = "Eighty";
        }
        else if (firstChar.equalsIgnoreCase("9"))
        {
            words = "Ninety";
        }

        if (secondChar.equalsIgnoreCase("0"))
        {
            secondChar = "zero";
        }
        else
        {
            middle = secondChar;
        }

        return firstChar + " " + secondChar + " " + words + " " + middle;
    }

    /**
     * Removing every handler message here drops any queued auto call each time the state is set,
     * even when auto-run is being turned on.
     */
    private void setPlayIcon(boolean on)
    {
        handler.removeCallbacksAndMessages(null);
        autoRunning = on;

        if (autoRunning)
        {
            playButton.setImageResource(app.game.zendenex.R.drawable.pause_fill_48);
        }
        else
        {
            playButton.setImageResource(app.game.zendenex.R.drawable.play_fill_arrow_48);
        }
    }

    final void speakNumber(int number)
    {
        // QUEUE_FLUSH drops any announcement still playing, so only the newest number is heard.
        // tts is created in setOnDrawerListener, so that must run before any number is spoken.
        if (isSpeakerEnabled())
        {
            tts.speak(numberToWords(number), TextToSpeech.QUEUE_FLUSH, null);
        }
    }


    private void setupListeners()
    {
        radioManual.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
            {
                if (isChecked)
                {
                    setAutoModeUi(false);
                }
            }
        });

        radioAutomatic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
            {
                if (isChecked)
                {
                    setAutoModeUi(true);
                }
            }
        });

        // The listeners are attached first so that this setChecked runs setAutoModeUi and applies
        // the saved mode to the controls.
        if (isAutoModeEnabled())
        {
            radioAutomatic.setChecked(true);
        }
        else
        {
            radioManual.setChecked(true);
        }

        int autoNumberTimer = AppHelper.getInstance().getPrefInt(ctx, "pref_key_auto_number_timer");
        // A stored 0 means no delay was ever saved, so 10 seconds is written as the default.
        if (autoNumberTimer == 0)
        {
            autoNumberTimer = 10;
            AppHelper.getInstance().putPrefInt(ctx, "pref_key_auto_number_timer", autoNumberTimer);
        }

        // Setting the seek bar progress fires its listener, which saves the value and stops
        // auto-run.
        refreshDelayFromPrefs();
        setPlayIcon(false);

        speakerIcon = findViewById(app.game.zendenex.R.id.speaker_btn);
        speakerIcon.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                toggleSpeaker();
            }
        });

        setSpeakerIcon(isSpeakerEnabled());

        automaticButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                // Flips auto-run. When it is now on, the first number is called at once. If that
                // call is refused (start not confirmed, an approval warning, or all 90 called),
                // auto-run is switched back off.
                toggleAutoRun();
                if (autoRunning)
                {
                    if (!callNextNumber())
                    {
                        toggleAutoRun();
                    }
                }
            }
        });
    }


    /**
     * Fills the history lines from the called sequence, counting back from startIndex. Example:
     * startIndex 7 shows the eighth number alone, the four before it as " <-- a <-- b ...", and
     * then "Total: 8". Entries beyond five are skipped for display but still counted, so the total
     * is startIndex + 1. With startIndex -1 the loop never runs and both lines stay empty.
     */
    private void showRecentNumbers(int startIndex)
    {
        infoText1.setText("");
        infoText.setText("");


        int iterationTimes = 0;
        String lastRecentNumbers = "";

        for (int i = startIndex; i >= 0; i--)
        {
            iterationTimes++;
            if (iterationTimes > 5)
            {
                continue;
            }
            String num = "" + board.numArr.get(i);
            num = "" + num;
            if (i == startIndex)
            {
                infoText1.setText("" + num);
            }
            else
            {
                lastRecentNumbers += " <-- " + num;
            }
        }

        if (iterationTimes != 0)
        {
            lastRecentNumbers += "   Total: " + iterationTimes + "";
            infoText.setText("" + lastRecentNumbers);
        }
    }

    private boolean isSpeakerEnabled()
    {
        return AppHelper.getInstance().getPrefBoolean(ctx, "pref_key_speaker_enabled", true);
    }

    private boolean gameStarted;

    /**
     * Only sets gameStarted; no number is called until the next callNextNumber.
     */
    private void confirmStartGame()
    {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
        builder.setTitle("Are You Sure? You want to start the game?");
        builder.setMessage("After that, You will not be able to add any player or do any change in the game.");
        builder.setNegativeButton(android.R.string.cancel, null);

        builder.setPositiveButton("YES, START GAME", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                gameStarted = true;

            }
        });
        builder.show();
    }

    private void toggleSpeaker()
    {
        boolean newState = !isSpeakerEnabled();
        setSpeakerEnabled(newState);
        setSpeakerIcon(newState);
    }

    /**
     * Returns the delay in seconds between auto calls, reading a stored 0 as 10.
     */
    final int getAutoTimerValue()
    {

        int autoNumberTimer = AppHelper.getInstance().getPrefInt(ctx, "pref_key_auto_number_timer");
        if (autoNumberTimer == 0) autoNumberTimer = 10;
        return autoNumberTimer;
    }

    /**
     * Returns the cached value if it is positive. Otherwise, with auto-verify on, the value
     * becomes the generated ticket count. With auto-verify off, it becomes 500 only when that
     * count is 1000 or more. Example: auto-verify off with 1200 tickets gives 500, and with 800
     * tickets it stays 0.
     */
    private long getExtraProcessingTimeIfAny()
    {
        if (extraProcessingTime > 0)
        {
            return extraProcessingTime;
        }
        if (game != null && game.gameEntity != null && game.gameEntity.data != null)
        {
            GameData gameData = JsonConverter.getInstance().fromJson(this.game.gameEntity.data, GameData.class);
            if (gameData != null)
            {
                boolean autoVerifyEnabled = ClaimViewModel.isAutoVerifyEnabled(game);
                int ticketsCount = gameData.getGeneratedTicket(game);

                if (autoVerifyEnabled)
                {
                    extraProcessingTime = ticketsCount;
                }
                else
                {
                    if (ticketsCount >= 1000)
                    {
                        ticketsCount = 500;
                        extraProcessingTime = ticketsCount;
                    }
                }
            }
        }

        return extraProcessingTime;
    }

    /**
     * Runs on every progress change, including changes made in code. A progress of 0 is stored but
     * read back as 10 by getAutoTimerValue.
     */
    private void onDelayChanged()
    {
        int delaySeconds = timerSeekBar.getProgress();
        seekBarTitle.setText("Delay: " + delaySeconds + " Seconds");
        AppHelper.getInstance().putPrefInt(ctx, "pref_key_auto_number_timer", delaySeconds);
        setPlayIcon(false);
    }


    private void refreshDelayFromPrefs()
    {
        int delaySeconds = getAutoTimerValue();
        timerSeekBar.setProgress(delaySeconds);
        seekBarTitle.setText("Delay: " + delaySeconds + " Seconds");
    }

    private void setAutoMode(Boolean isAutoModeEnabled)
    {
        AppHelper.getInstance().putPrefBoolean(ctx, "pref_key_auto_mode_enabled", isAutoModeEnabled);
    }

    private void setSpeakerEnabled(Boolean isSpeakerEnabled)
    {
        AppHelper.getInstance().putPrefBoolean(ctx, "pref_key_speaker_enabled", isSpeakerEnabled);
    }

    private void setSpeakerIcon(boolean enabled)
    {
        if (enabled)
        {
            speakerIcon.setImageResource(app.game.zendenex.R.drawable.volume_up_48);
        }
        else
        {
            speakerIcon.setImageResource(app.game.zendenex.R.drawable.volume_off_48);
        }
    }


    /**
     * The parameter is the delay. The message code is the field autoMessageCode. Nothing is queued
     * unless auto-run is on.
     */
    public void scheduleNextNumber(int delayMillis)
    {
        if (autoRunning)
        {
            handler.sendEmptyMessageDelayed(autoMessageCode, delayMillis);
        }

    }

    /**
     * Rebuilds the 90 cells and marks those at positions 0 through startIndex of numArr. Example:
     * startIndex 2 with numArr starting 14, 3, 77 marks 14, 3 and 77 and selects cell 76, the last
     * call. startIndex -1 marks and selects nothing.
     */
    public void initBoard(Board90Data mainBoard, GameWithTicketHashList game)
    {
        this.game = game;
        this.board = mainBoard;
        numberCells.clear();
        if (numberCells.size() == 0)
        {
            for (int i = 1; i <= 90; i++)
            {
                NumberItem ni = new NumberItem(i);

                if (board.startIndex >= i)
                {
                    board.numArr.get(i).intValue();
                }
                numberCells.add(ni);
            }

            int lastAddedNumber = -1;
            for (int i = 0; i < 90; i++)
            {
                if (board.startIndex >= i)
                {
                    int curNo = board.numArr.get(i);

                    lastAddedNumber = curNo;
                    // curNo is a number from 1 to 90, so curNo - 1 is its cell index.
                    numberCells.get(curNo - 1).marked = true;
                }
            }

            numberGrid = findViewById(app.game.zendenex.R.id.number_grid);
            numberAdapter = new NumberBoxAdapter(ctx, numberCells, boardStyle);
            if (lastAddedNumber > -1)
            {
                numberAdapter.select(lastAddedNumber - 1);
            }
            numberGrid.setAdapter(numberAdapter);
            showRecentNumbers(board.startIndex);
        }
    }

    /**
     * Calls the next number in numArr. It returns false without advancing when the first call is
     * unconfirmed, when an approval warning is shown, or when startIndex is already 89. On success
     * it dims the controls, shows the number large and posts RevealTask; ResumeTask undims the
     * controls about 2.1 s later.
     */
    public boolean callNextNumber()
    {
        pipClaimText.setText("");

        // Marks the start of the call so ResumeTask can subtract the time already spent from the
        // auto delay.
        long start = System.currentTimeMillis();

        // startIndex -1 means no number has been called yet. The first call needs confirmation and
        // returns false, so the user must call again after pressing yes.
        if (board.startIndex == -1 && !gameStarted)
        {
            confirmStartGame();
            return false;
        }

        String approvalWarning = AppHelper.getApprovalWarning(game);
        if (!InputUtils.isBlank(approvalWarning))
        {
            showAlert(approvalWarning);
            return false;
        }

        // Clears any claim notification before each new number.
        setNewClaim(0);

        // Index 89 is the ninetieth number, so every number has been called.
        if (board.startIndex == 89)
        {
            return false;
        }

        dateText.setText(AppHelper.formatDate(new Date()));

        board.startIndex++;

        nextButton.setAlpha(0.30f);
        nextButton.setEnabled(false);

        shareButton.setEnabled(false);
        shareButton.setAlpha(0.30f);

        autoVerifyButton.setEnabled(false);
        autoVerifyButton.setAlpha(0.30f);

        viewTicketResultButton.setEnabled(false);
        viewTicketResultButton.setAlpha(0.30f);

        automaticButton.setEnabled(false);
        automaticButton.setAlpha(0.30f);

        int currNo = board.numArr.get(board.startIndex);

        bigNumber.setText("" + currNo);
        bigNumber.setVisibility(VISIBLE);

        showRecentNumbers(board.startIndex);

        // RevealTask runs 100 ms after this call and waits this long before posting ResumeTask.
        int durationToRevealTheNumber = 2000;

        bigNumber.postDelayed(new RevealTask(this,
                        currNo,
                        start,
                        durationToRevealTheNumber),
                100);

        return true;
    }


    public boolean isAutoModeEnabled()
    {
        return AppHelper.getInstance().getPrefBoolean(ctx, "pref_key_auto_mode_enabled", false);
    }

    public void toggleAutoRun()
    {
        autoRunning = !autoRunning;
        setPlayIcon(autoRunning);
    }


    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        ((Activity) ctx).getLayoutInflater().inflate(app.game.zendenex.R.layout.number_activity, this);

        FirebaseAnalytics.getInstance(ctx);


        notificationCard = findViewById(app.game.zendenex.R.id.notification_card);

        bottomBar = findViewById(app.game.zendenex.R.id.num_screen_bottom_bar);
        bigNumber = findViewById(app.game.zendenex.R.id.number_text);
        pipClaimText = findViewById(app.game.zendenex.R.id.pip_claim_text);
        shareButton = findViewById(app.game.zendenex.R.id.share_screenshot);
        boardLayout = findViewById(app.game.zendenex.R.id.board_layout);
        boardControlLayout = findViewById(app.game.zendenex.R.id.board_control_layout);

        infoText1 = findViewById(app.game.zendenex.R.id.info_txt_1);
        infoText = findViewById(app.game.zendenex.R.id.info_txt);
        dateText = findViewById(app.game.zendenex.R.id.date_text);
        notificationText = findViewById(app.game.zendenex.R.id.notification_text);

        infoText1.setTextColor(boardStyle.getLastHistoryColor());
        infoText.setTextColor(boardStyle.getHistoryColor());
        dateText.setTextColor(boardStyle.getDateColor());
        notificationText.setTextColor(boardStyle.getNotificationColor());

        bigNumber.setTextColor(boardStyle.getBigNumberColor());


        autoVerifyButton = findViewById(app.game.zendenex.R.id.auto_verify_btn);
        cancelButton = findViewById(app.game.zendenex.R.id.cancel_btn);
        timerSeekBar = findViewById(app.game.zendenex.R.id.seek_bar_timer);
        seekBarTitle = findViewById(app.game.zendenex.R.id.seek_bar_title);
        radioManual = findViewById(app.game.zendenex.R.id.radio_manual);
        radioAutomatic = findViewById(app.game.zendenex.R.id.radio_automatic);
        // Both radios start unchecked so that the setChecked in setupListeners always fires a
        // change and applies the saved mode.
        radioManual.setChecked(false);
        radioAutomatic.setChecked(false);
        automaticButton = findViewById(app.game.zendenex.R.id.automatic_btn);
        playButton = findViewById(app.game.zendenex.R.id.play_btn);
        speakerIconSecondary = findViewById(app.game.zendenex.R.id.speaker_btn);

        // This listener is attached before setupListeners runs, so refreshDelayFromPrefs there
        // fires it.
        timerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b)
            {
                onDelayChanged();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {

            }
        });

        cancelButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                notificationCard.setVisibility(View.GONE);
                pipClaimText.setText("");
            }
        });

        autoVerifyButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                notificationCard.setVisibility(View.GONE);
                pipClaimText.setText("");
                drawerListener.onReset();
            }
        });
        shareButton.setOnClickListener(new OnClickListener()
        {


            @Override
            public void onClick(View view)
            {

                int width = boardLayout.getWidth();
                int height = boardLayout.getHeight();

                // The board must already be laid out with a non-zero size, because createBitmap
                // rejects a zero width or height.
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(bitmap);
                boardLayout.draw(canvas);

                int number = -1;
                // number stays -1 when nothing has been called yet.
                if (board.startIndex != -1)
                {
                    number = board.numArr.get(board.startIndex);
                }

                drawerListener.onImageReady(bitmap, number);
            }

        });
        bigNumber.setText("");
        bigNumber.setVisibility(INVISIBLE);


        viewTicketResultButton = findViewById(app.game.zendenex.R.id.view_ticket_result);
        viewTicketResultButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                drawerListener.onReset();
                setNewClaim(0);
            }
        });

        notificationCard.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Swallows taps on the card.
            }
        });

        nextButton = findViewById(app.game.zendenex.R.id.next);
        nextButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                callNextNumber();
            }
        });

        // Must come after the view lookups above, since it reads those views and applies the saved
        // mode, delay and speaker state.
        setupListeners();
    }

    private AppCompatButton cancelButton;

    @Override
    public void onInit(int status)
    {
        if (status == TextToSpeech.SUCCESS)
        {
            // The language is set only after the engine reports success.
            int result = tts.setLanguage(Locale.US);
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED)
            {
                Log.e("TTS", "This Language is not supported");
            }
        }
        else
        {
            Log.e("TTS", "Initilization Failed!");
        }

    }


    public void setActivity(Activity activity)
    {
        this.activity = activity;
    }

    public void setBoardNumberTextSize(float textSize)
    {
        bigNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    /**
     * A count of 0 or less hides and clears the card. A positive count shows it with singular or
     * plural wording, stops auto-run and calls onFinish on the listener, which must already be
     * set. Example: 3 gives "3 New Claims Notification".
     */
    public void setNewClaim(int newClaim)
    {
        if (newClaim <= 0)
        {
            notificationText.setText("");
            pipClaimText.setText("");
            notificationCard.setVisibility(View.GONE);
        }
        else
        {
            notificationCard.setVisibility(View.VISIBLE);

            String newClaimMsg = "";
            if (newClaim == 1)
            {
                newClaimMsg = newClaim + " New Claim Notification";
            }
            else
            {
                newClaimMsg = newClaim + " New Claims Notification";
            }

            notificationText.setText(newClaimMsg);

            setPlayIcon(false);

            drawerListener.onFinish();
        }
    }

    /**
     * The speech engine starts here and reports to onInit; speakNumber depends on this having run.
     */
    public void setOnDrawerListener(BoardCallback listener)
    {
        this.drawerListener = listener;

        tts = new TextToSpeech(ctx, this);
    }

}
