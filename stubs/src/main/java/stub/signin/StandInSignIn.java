// Stand-in for the Facebook and Google sign-in SDKs: signs in a stand-in account made from the device.
package stub.signin;

import android.content.Context;
import android.provider.Settings;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class StandInSignIn {

    /** The account a provider hands back: its id for this app and a fresh token. */
    public static class Account {
        public final String provider;
        public final String id;
        public final String token;

        Account(String provider, String id, String token) {
            this.provider = provider;
            this.id = id;
            this.token = token;
        }
    }

    private static final Map<String, Account> signedIn = new HashMap<>();

    /** Signs in the device's account at provider, or hands back the one still signed in. */
    public static synchronized Account signIn(Context ctx, String provider) {
        Account account = signedIn.get(provider);
        if (account == null) {
            String device = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            account = new Account(provider, provider + "-" + (device == null ? "device" : device), UUID.randomUUID().toString());
            signedIn.put(provider, account);
        }
        return account;
    }

    public static synchronized void signOut(String provider) {
        signedIn.remove(provider);
    }
}
