// Stand-in for the Apptimize Android SDK (com.apptimize), which isn't served by any registry here.
// It holds only the members the app calls and keeps what it is given.
package com.apptimize;

public class ApptimizeTestInfo {
    private final String testName;
    private final String enrolledVariantName;

    public ApptimizeTestInfo(String testName, String enrolledVariantName) {
        this.testName = testName;
        this.enrolledVariantName = enrolledVariantName;
    }

    public String getTestName() {
        return testName;
    }

    public String getEnrolledVariantName() {
        return enrolledVariantName;
    }
}
