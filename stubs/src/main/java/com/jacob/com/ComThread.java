package com.jacob.com;

/**
 * Stand-in for Jacob's COM thread set-up (Word through COM can't be had here).
 */
public class ComThread {

	public static void InitMTA() {
	}

	public static void Release() {
	}
}
