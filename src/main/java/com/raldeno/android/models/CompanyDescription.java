/*
 * Groups a company's name, tax number, address, contact channels and two regulation texts behind
 * getters, and WinnersDetails extends it. No constructor or setter assigns them, so the private
 * fields stay null until they are filled in reflectively. Any class in this package can also write
 * companyEmail directly. Every getter returns the stored reference, so a caller must expect null
 * for any field that was not filled in.
 */
package com.raldeno.android.models;

/**
 * Company data and regulations shared by ticket, win and winners details.
 */
public class CompanyDescription {

    private String companyName;
    private String companyVatin;
    /**
     * Package visible: TicketDetails reads and writes it directly.
     */
    String companyEmail;
    private Address companyAddress;
    private String companyPhone;
    private String companyWebsite;
    private String companyFacebookId;
    private String regulationsDataProtection;
    private String regulationsSweepstake;

    public String getCompanyName() {
        return companyName;
    }

    public String getCompanyVatin() {
        return companyVatin;
    }

    public String getCompanyEmail() {
        return companyEmail;
    }

    public Address getCompanyAddress() {
        return companyAddress;
    }

    public String getCompanyPhone() {
        return companyPhone;
    }

    public String getCompanyWebsite() {
        return companyWebsite;
    }

    public String getCompanyFacebookId() {
        return companyFacebookId;
    }

    public String getRegulationsDataProtection() {
        return regulationsDataProtection;
    }

    public String getRegulationsSweepstake() {
        return regulationsSweepstake;
    }
}
