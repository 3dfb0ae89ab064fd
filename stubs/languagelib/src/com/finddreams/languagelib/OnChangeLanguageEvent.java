// Stand-in for MultiLanguage's OnChangeLanguageEvent: posted on the default EventBus when the
// chosen language changes.
package com.finddreams.languagelib;

public class OnChangeLanguageEvent {
}
