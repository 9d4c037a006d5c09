/*
 * Checks whether a byte stream is EUC-TW text. handleData feeds each byte to a coding state
 * machine, which can reject an invalid sequence or confirm the encoding outright. Each completed
 * character also goes to a distribution analyzer, and that analyzer's confidence is the probe's
 * score. The state stays DETECTING until one of those outcomes, and reset must be called before
 * probing new input.
 */
package com.brarador.buddhas.tools.tools;

import com.brarador.buddhas.tools.ASCharsetProber;

import org.mozilla.universalchardet.Constants;
import org.mozilla.universalchardet.prober.distributionanalysis.EUCTWDistributionAnalysis;
import org.mozilla.universalchardet.prober.statemachine.CodingStateMachine;
import org.mozilla.universalchardet.prober.statemachine.EUCTWSMModel;
import org.mozilla.universalchardet.prober.statemachine.SMModel;

import java.util.Arrays;

public class EUCTWProber extends ASCharsetProber {

    private ProbingState state;
    private CodingStateMachine codingSM;
    private EUCTWDistributionAnalysis distributionAnalyzer;

    /**
     * Two-byte buffer holding the last byte of the previous chunk, so a character split across
     * calls can still be analysed.
     */
    private byte[] lastChar;

    public EUCTWProber() {
        codingSM = new CodingStateMachine(smModel);
        distributionAnalyzer = new EUCTWDistributionAnalysis();
        lastChar = new byte[2];
        // reset runs last because it clears the state machine and analyzer created above.
        reset();
    }

    @Override
    public String getCharSetName() {
        return Constants.CHARSET_EUC_TW;
    }

    @Override
    public float getConfidence() {
        float distribCf;

        distribCf = distributionAnalyzer.getConfidence();

        return distribCf;
    }

    @Override
    public ProbingState getState() {
        return state;
    }

    @Override
    public ProbingState handleData(byte[] buf, int offset, int len) {
        int codingState;
        int i;
        int end;
        end = offset + len;

        for (i = offset; i < end; i++) {
            codingState = codingSM.nextState(buf[i]);
            // 1: error, 2: it's me, 0: start of a character
            if (codingState == 1) {
                state = ProbingState.NOT_ME;
                break;
            } else if (codingState == 2) {
                state = ProbingState.FOUND_IT;
                break;
            } else if (codingState == 0) {
                int charLen = codingSM.getCurrentCharLen();
                // A character that ends at the first byte of this chunk began in the previous
                // chunk; its lead byte sits in lastChar[0].
                if (i == offset) {
                    lastChar[1] = buf[offset];
                    distributionAnalyzer.handleOneChar(lastChar, 0, charLen);
                } else {
                    distributionAnalyzer.handleOneChar(buf, i - 1, charLen);
                }
            }
        }

        lastChar[0] = buf[end - 1];

        if (state == ProbingState.DETECTING) {
            // Success comes early only when the analyzer has enough data and its confidence
            // exceeds 0.95; otherwise the caller keeps feeding data.
            if (distributionAnalyzer.gotEnoughData() && getConfidence() > 0.95f) {
                state = ProbingState.FOUND_IT;
            }
        }

        return state;
    }

    @Override
    public void reset() {
        codingSM.reset();
        state = ProbingState.DETECTING;
        distributionAnalyzer.reset();
        Arrays.fill(lastChar, (byte) 0);

    }

    @Override
    public void setOption() {
    }
    private static final SMModel smModel = new EUCTWSMModel();
}
