package com.torbetor.harakat.util;

import com.cybozu.labs.langdetect.Detector;
import com.cybozu.labs.langdetect.DetectorFactory;
import com.cybozu.labs.langdetect.LangDetectException;

import java.util.Locale;

/**
 * Detects the language of a text with the langdetect profiles, giving the three-letter code the
 * language list uses ("eng", "rus", "ara").
 */
public class LanguageDetection {

    /**
     * Loads the profiles from the folder once per process; later calls keep the loaded ones.
     */
    public void init(String profileDirectory) throws LangDetectException {
        if (DetectorFactory.getLangList().isEmpty()) {
            DetectorFactory.loadProfile(profileDirectory);
        }
    }

    public String detect(String text) throws LangDetectException {
        Detector detector = DetectorFactory.create();
        detector.append(text);
        // Profiles name regional variants such as "zh-cn"; the language part is kept.
        return new Locale(detector.detect().split("-")[0]).getISO3Language();
    }
}
