package com.oblatix.adsdk.language;

import java.util.Locale;

/**
 * 语言类型
 */
public enum LanguageType {
    /** 跟随系统 */
    FOLLOW_OS(""),
    CHINESE("zh"),
    ENGLISH("en");

    private final String langCode;

    LanguageType(String langCode) {
        this.langCode = langCode;
    }

    /** The language code; for FOLLOW_OS the system's current one. */
    public String getlangCode() {
        if (this == FOLLOW_OS) {
            return Locale.getDefault().getLanguage();
        }
        return langCode;
    }
}
