/*
 * Holds one empty test method with no behavior.
 */
package com.soldenor.interphone;

public class Test{
	
	public void test(){
	}

}
