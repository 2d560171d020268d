/*
 * Kinds of question input, ranging from numbers and text to dates and addresses.
 */
package app.ui.listeners;

public enum QuestionType {
    qtUndefined,
    qtInt,
    qtDouble,
    qtBool,
    qtRadio,
    qtString,
    qtLongString,
    qtDate,
    qtCombo,
    qtStringSelect,
    qtAddress
}
