/*
 * Holds processTargetCpa's rounded output: CPA in hundredths of a nautical mile and TCPA in
 * hundredths of a minute, with TCPA 65535 meaning the target is not closing.
 */
package com.zaltefen.config.peldario.runmode.cpa;

/*
* Calculated CPA
* Calcuated TCPA
* */

public class CpaResult {

 private int mCalculatedCpa;
 private int mCalcuatedTcpa;

    public CpaResult()
    {

    }
    public CpaResult(int calculatedCpa, int calculatedTcpa)
    {
        mCalculatedCpa = calculatedCpa;
        mCalcuatedTcpa = calculatedTcpa;
    }



    public int getCalculatedCpa() {
        return mCalculatedCpa;
    }

    public void setCalculatedCpa(int calculatedCpa) {
        this.mCalculatedCpa = calculatedCpa;
    }

    public int getCalcuatedTcpa() {
        return mCalcuatedTcpa;
    }

    public void setCalcuatedTcpa(int calcuatedTcpa) {
        this.mCalcuatedTcpa = calcuatedTcpa;
    }

}
