/*
 * A TimerTask that animates a CustomProgressBar from an initial value to a final value over
 * numSteps runs. Each run posts a text and percentage update to the bar's thread; once the final
 * value is reached, the task cancels itself and notifies the listener.
 */
package net.brisavia.codemon;

import java.util.TimerTask;

import net.brisavia.codemon.ui.CustomProgressBar;

public class CodemonUpdateProgressDisplayTask extends TimerTask {

    public interface MyAnimationListener {
        public void onAnimationComplete();
    }

    protected CustomProgressBar mBar;

    private MyAnimationListener mListener;
    protected int mMaxValue;
    private int mStep;
    private int mNumSteps;
    private int mInitialValue;
    private int mFinalValue;
    protected int mCurrentValue;

    private Runnable mRunnable;

    public CodemonUpdateProgressDisplayTask(int initialValue, int finalValue,
            int maxValue,
            int numSteps, CustomProgressBar bar, MyAnimationListener listener) {
        mInitialValue = initialValue;
        mFinalValue = finalValue;
        mMaxValue = maxValue;
        mStep = 0;
        mNumSteps = numSteps;
        mCurrentValue = mInitialValue;
        mBar = bar;
        mListener = listener;

        mRunnable = createRunnable();
    }

    protected Runnable createRunnable() {
        return new Runnable() {
            
            @Override
            public void run() {
                mBar.setText(mCurrentValue + "/" + mMaxValue);
                // Percentage of maxValue in integer math, for example 30 * 100 / 120 = 25.
                mBar.setProgress(mCurrentValue * 100 / mMaxValue);
                
            }
        };
    }

    @Override
    public void run() {
        mStep++;

        // Linear step with integer division, for example 0 to 50 over 5 steps gives 10, 20, 30,
        // 40, 50.
        mCurrentValue = mInitialValue
                + (mFinalValue - mInitialValue) * mStep / mNumSteps;

        mBar.post(mRunnable);
        
        // If finalValue is below initialValue, this holds on the first run.
        if (mCurrentValue >= mFinalValue) {
            this.cancel();
            mListener.onAnimationComplete();
        }
    }

}
