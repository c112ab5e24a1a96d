// Stand-in for the JiaoZi player's JZVideoPlayer, written for this project: only the members the
// app calls. A video renderer is not rebuilt: the view draws nothing itself and keeps only its play
// state; it never enters full screen.
package cn.jzvd;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class JZVideoPlayer extends FrameLayout {

    public static final int CURRENT_STATE_NORMAL = 0;

    /** The players now on screen. */
    private static final Set<JZVideoPlayer> ATTACHED =
            Collections.newSetFromMap(new WeakHashMap<JZVideoPlayer, Boolean>());

    public int currentState = CURRENT_STATE_NORMAL;

    public JZVideoPlayer(Context context) {
        super(context);
    }

    public JZVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ATTACHED.add(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        ATTACHED.remove(this);
        super.onDetachedFromWindow();
    }

    /**
     * Back leaves a full-screen player and is consumed then; since this stand-in never goes full
     * screen, the press always goes on to the activity.
     */
    public static boolean backPress() {
        return false;
    }

    /** Stops every player on screen, returning it to its first state. */
    public static void releaseAllVideos() {
        // Here this only sets each attached player's state field back to normal; JiaoZi's
        // releaseAllVideos also completes all players and releases its shared media player, and
        // this stub has no such player.
        for (JZVideoPlayer player : ATTACHED.toArray(new JZVideoPlayer[0])) {
            player.currentState = CURRENT_STATE_NORMAL;
        }
    }
}
