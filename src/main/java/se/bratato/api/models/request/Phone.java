/*
 * Request body carrying only the phone number whose verification code is sent again.
 */
package se.bratato.api.models.request;

/**
 * Body of PUT /verifications/phone/resend.
 */
public class Phone {

    private final String phoneNumber;

    public Phone(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
