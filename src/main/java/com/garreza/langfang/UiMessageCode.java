/*
 * Declares integer codes for UI messages as implicitly static final interface constants.
 */
package com.garreza.langfang;

public interface UiMessageCode {
    int PRINT = 0;
    int UI_CHANGE_INPUT_TEXT_SELECTION = 1;
    int UI_CHANGE_SYNTHES_TEXT_SELECTION = 2;
    int INIT_SUCCESS = 2;
}
