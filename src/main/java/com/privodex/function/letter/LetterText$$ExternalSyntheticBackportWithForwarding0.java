/*
 * Empty final class in the letter package; it declares no fields or methods.
 */
package com.privodex.function.letter;

public final /* synthetic */ class LetterText$$ExternalSyntheticBackportWithForwarding0 {
}
