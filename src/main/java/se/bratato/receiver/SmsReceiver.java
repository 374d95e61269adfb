package se.bratato.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.phone.SmsRetriever;

import io.reactivex.subjects.PublishSubject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives the SMS that Play services' SMS Retriever hands over while the PIN screen listens, and
 * passes on the four-digit PIN code in it. Nothing is passed on for an SMS without one.
 */
public class SmsReceiver extends BroadcastReceiver {

    private static final Pattern PIN_CODE = Pattern.compile("\\b(\\d{4})\\b");

    /**
     * The PIN codes received, to whoever listens at the time.
     */
    public static final PublishSubject<String> receivedCodes = PublishSubject.create();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            return;
        }
        final String message = intent.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE);
        if (message == null) {
            return;
        }
        final Matcher matcher = PIN_CODE.matcher(message);
        if (matcher.find()) {
            receivedCodes.onNext(matcher.group(1));
        }
    }
}
