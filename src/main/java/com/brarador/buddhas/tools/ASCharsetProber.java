package com.brarador.buddhas.tools;

import org.mozilla.universalchardet.prober.CharsetProber;

/**
 * 编码探测器基类（沿用 juniversalchardet 的 CharsetProber 及其 ProbingState）
 */
public abstract class ASCharsetProber extends CharsetProber {
}
