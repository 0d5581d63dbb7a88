// Stands in for the Unity engine's player view: no scene is drawn; a short script plays the brushing game's side, calling the activity's methods by name as the game's C# scripts do, and shows its score and tips as text.
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.reflect.Method;

/**
 * The game: once loaded it hides the activity's wait view, starts a round of GAME_MINUTES and
 * its scoring, shows the score each time the activity reports a change, and at the end shows
 * the final score and the tips. On that result page a touch shares, the back key quits.
 */
public class UnityPlayer extends FrameLayout {
    private static final int GAME_MINUTES = 2;
    private static UnityPlayer current;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView text;
    private boolean loaded;
    /** The final score once the round is over, else -1. */
    private int finalScore = -1;

    public UnityPlayer(Context context) {
        super(context);
        current = this;
        text = new TextView(context);
        addView(text);
    }

    /** Only the game manager's score trigger is scripted here; it counts while the round runs. */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        UnityPlayer player = current;
        if (player != null && "GameManager".equals(gameObject) && "onPlayerTriggers".equals(method)) {
            player.handler.post(() -> {
                if (player.finalScore < 0) {
                    player.text.setText(String.valueOf(player.call("scoreUp")));
                }
            });
        }
    }

    public void pause() {
    }

    public void resume() {
        if (!loaded) {
            loaded = true;
            handler.post(() -> {
                call("closeWaitView");
                call("start", String.valueOf(GAME_MINUTES));
                call("startScore");
                handler.postDelayed(this::endRound, GAME_MINUTES * 60_000L);
            });
        }
    }

    private void endRound() {
        finalScore = (Integer) call("endscore");
        text.setText(finalScore + "\n" + call("getTips"));
    }

    public void quit() {
        handler.removeCallbacksAndMessages(null);
        current = null;
    }

    public void configurationChanged(Configuration config) {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    public boolean injectEvent(InputEvent event) {
        if (finalScore < 0) {
            return false;
        }
        if (event instanceof MotionEvent && ((MotionEvent) event).getAction() == MotionEvent.ACTION_UP) {
            call("onShare", 1);
        } else if (event instanceof KeyEvent && ((KeyEvent) event).getKeyCode() == KeyEvent.KEYCODE_BACK
                && ((KeyEvent) event).getAction() == KeyEvent.ACTION_UP) {
            call("onQuitGame", String.valueOf(finalScore / 10), finalScore);
        } else {
            return false;
        }
        return true;
    }

    /** A script's call of a public method of the activity, found by name and argument count. */
    private Object call(String name, Object... args) {
        try {
            for (Method m : getContext().getClass().getMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    return m.invoke(getContext(), args);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(name, e);
        }
        throw new IllegalStateException("no method " + name);
    }
}
