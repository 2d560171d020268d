/*
 * Enumerates commands, each exposing a fixed integer code through CodedEnum's getCode.
 */
package app.article;

import app.core.events.CodedEnum;

enum BsCommand implements CodedEnum{
	bsProcessReminder(2,1,TextType.ttAlpha),
	bsSetNumber(3,15,TextType.ttAlpha),
	bsSetReminder(4,1,TextType.ttAlpha),
	bsLineNumber(5,new int[]{2,0},TextType.ttAlpha),
	;
	private final int code;
	
	private BsCommand(int code,int val,TextType textType){
		// Wraps the single value in a one-element array and delegates to the array constructor.
		this(code,new int[]{val},textType);
	}
	
	@Override
	public final int getCode() {
		return code;
	}
	
	private BsCommand(int code,int [] vals,TextType ttAlpha){
		this.code = code;
	}
	
}
