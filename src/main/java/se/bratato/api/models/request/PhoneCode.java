package se.bratato.api.models.request;

/**
 * Body of POST /verifications/phone/verify: the number and the PIN sent to it.
 */
public class PhoneCode {

    private final String phoneNumber;
    private final String code;

    public PhoneCode(String phoneNumber, String code) {
        this.phoneNumber = phoneNumber;
        this.code = code;
    }
}
