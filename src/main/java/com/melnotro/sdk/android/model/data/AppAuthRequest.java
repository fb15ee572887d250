/*
 * Plain mutable holder for five string values, filled through setters after the no-argument
 * constructor and read back through matching getters; no setter checks or changes its input, so
 * any field may stay null. NetworkRequestObject carries one of these in its request part through
 * setAppAuth.
 */
package com.melnotro.sdk.android.model.data;

public class AppAuthRequest
{
    private String appKeyDigest;
    private String devCertFingerPrint;
    private String packageName;
    private String installerName;
    private String challengePayload;

    /**
     * Leaves every field null; callers set only the values they have.
     */
    public AppAuthRequest()
    {
    }

    public String getAppKeyDigest()
    {
        return appKeyDigest;
    }

    public void setAppKeyDigest(String appKeyDigest)
    {
        this.appKeyDigest = appKeyDigest;
    }

    public String getDevCertFingerPrint()
    {
        return devCertFingerPrint;
    }

    public void setDevCertFingerPrint(String devCertFingerPrint)
    {
        this.devCertFingerPrint = devCertFingerPrint;
    }

    public String getPackageName()
    {
        return packageName;
    }

    public void setPackageName(String packageName)
    {
        this.packageName = packageName;
    }

    public String getInstallerName()
    {
        return installerName;
    }

    public void setInstallerName(String installerName)
    {
        this.installerName = installerName;
    }

    public String getChallengePayload()
    {
        return challengePayload;
    }

    public void setChallengePayload(String challengePayload)
    {
        this.challengePayload = challengePayload;
    }

    @Override
    public String toString()
    {
        // Prints every field, including the challenge payload, under the label AppAuth rather than
        // the class name; null fields print as the word null.
        StringBuilder builder = new StringBuilder();
        builder.append("AppAuth [appKeyDigest=");
        builder.append(appKeyDigest);
        builder.append(", devCertFingerPrint=");
        builder.append(devCertFingerPrint);
        builder.append(", packageName=");
        builder.append(packageName);
        builder.append(", installerName=");
        builder.append(installerName);
        builder.append(", challengePayload=");
        builder.append(challengePayload);
        builder.append("]");
        return builder.toString();
    }
}
