/*
 * Last step of one number call. It re-enables the controls that callNextNumber dimmed, hides the
 * big number and highlights the called cell. It then queues the next auto call so that calls are
 * spaced by the timer, measured from when the call began.
 */
package sgn.zendenex;

import android.view.View;

class ResumeTask implements Runnable
{
    final RevealTask reveal;

    ResumeTask(RevealTask reveal)
    {
        this.reveal = reveal;
    }

    @Override
    public void run()
    {
        reveal.screen.nextButton.setAlpha(1.00f);
        reveal.screen.nextButton.setEnabled(true);

        reveal.screen.shareButton.setEnabled(true);
        reveal.screen.shareButton.setAlpha(1.00f);
        reveal.screen.autoVerifyButton.setEnabled(true);
        reveal.screen.autoVerifyButton.setAlpha(1.00f);
        reveal.screen.viewTicketResultButton.setEnabled(true);
        reveal.screen.viewTicketResultButton.setAlpha(1.00f);
        reveal.screen.automaticButton.setEnabled(true);
        reveal.screen.automaticButton.setAlpha(1.00f);
        reveal.screen.timerSeekBar.setEnabled(true);
        reveal.screen.radioManual.setEnabled(true);
        reveal.screen.bigNumber.setVisibility(View.INVISIBLE);

        reveal.screen.numberAdapter.select(reveal.number - 1);

        long finishedMillis = System.currentTimeMillis();
        // Milliseconds since callNextNumber started, including the 100 ms wait and the reveal
        // wait.
        int diff = (int) (finishedMillis - reveal.startMillis);

        int autoTimerValue = (int) (reveal.screen.getAutoTimerValue() * 1000);
        System.out.println("sgn diff " + diff);
        // Example: a 10 s timer gives 10000, so with diff 2150 the next call is queued 7850 ms
        // later. A 1 s timer with diff 2100 queues it at once.
        if (autoTimerValue <= diff)
        {
            System.out.println("sgn callNextNumber if");
            reveal.screen.scheduleNextNumber(0);
        }
        else
        {
            reveal.screen.scheduleNextNumber(autoTimerValue - diff);
        }
    }
}
