/*
 * Immutable record of one decoded barcode, holding its text, the aimId, codeId and aimModifier
 * bytes, a length and a decode time, all set once in the constructor.
 */
package com.cyvolin.decoderapi;

public class DecoderHelperResult
{
	public final String barcodeStr;
	public final byte aimId;
	public final byte codeId;
	public final int length;
	public final byte aimModifier;
	public final long decodeTime;

	public DecoderHelperResult(String barcodeStr, byte aimId, byte codeId, int length, byte aimModifier, long decodeTime)
	{
		this.barcodeStr = barcodeStr;
		this.aimId = aimId;
		this.codeId = codeId;
		this.length = length;
		this.aimModifier = aimModifier;
		this.decodeTime = decodeTime;
	}
}
