/*
 * Runs 100 ms after a number is called. It speaks the number, tells the board listener, then posts
 * ResumeTask after resumeDelay milliseconds on the same big-number view.
 */
package sgn.zendenex;

class RevealTask implements Runnable
{
    final NumberGeneratorScreen screen;

    final int number;
    final long startMillis;
    final long resumeDelay;

    RevealTask(NumberGeneratorScreen screen, int number, long startMillis, long resumeDelay)
    {
        this.screen = screen;
        this.number = number;
        this.startMillis = startMillis;
        this.resumeDelay = resumeDelay;
    }

    @Override
    public void run()
    {
        screen.speakNumber(number);

        screen.drawerListener.onBoardUpdated(number, screen.board);

        screen.bigNumber.postDelayed(new ResumeTask(this), resumeDelay);
    }
}
