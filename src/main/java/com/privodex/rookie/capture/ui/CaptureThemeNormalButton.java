/*
 * Declares the CaptureThemeNormalButton class with no fields or methods.
 */
package com.privodex.rookie.capture.ui;

public class CaptureThemeNormalButton {
}
