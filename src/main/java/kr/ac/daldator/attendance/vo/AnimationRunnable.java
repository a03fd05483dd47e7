/*
 * Runnable that starts the held AnimationDrawable when run; stopAnimation stops that same
 * drawable.
 */
package kr.ac.daldator.attendance.vo;

import android.graphics.drawable.AnimationDrawable;

public class AnimationRunnable implements Runnable{

    private AnimationDrawable animationDrawable;

    public AnimationRunnable(AnimationDrawable animationDrawable){
        this.animationDrawable = animationDrawable;
    }
    @Override
    public void run() {
        animationDrawable.start();
    }

    public void stopAnimation(){
        animationDrawable.stop();
    }
}
