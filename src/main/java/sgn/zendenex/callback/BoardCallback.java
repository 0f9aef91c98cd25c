/*
 * Callbacks for board progress: a ready image per number, board updates, reset and finish.
 */
package sgn.zendenex.callback;

import android.graphics.Bitmap;

import sgn.zendenex.pojo.game.Board90Data;

public interface BoardCallback {
    void onImageReady(Bitmap bitmap, int number);

    void onBoardUpdated(int number, Board90Data board90Data);

    void onReset();
    void onFinish();

}
