/*
 * Persists accounts as JSON strings in a private SharedPreferences file, one key per user name,
 * plus the reserved "#"-prefixed key for the last signed-in account. LoginManager saves both keys
 * after each sign-in and reads lastLoginKey for auto login.
 */
package com.welvaren.sdk.base.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvaren.sdk.base.model.Account;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/** The saved accounts, each under its name, and the last signed-in one under lastLoginKey. */
public class AccountStore {

    public static final String lastLoginKey = "#last_login";

    private final SharedPreferences prefs;

    public AccountStore(Context ctx) {
        prefs = ctx.getSharedPreferences("welvaren_accounts", Context.MODE_PRIVATE);
    }

    /** The account of that name in list, ignoring case, or null. */
    public static Account findAccount(ArrayList list, String name) {
        // list is raw, so each element is cast; an element that is not an Account throws
        // ClassCastException.
        for (Object o : list) {
            Account account = (Account) o;
            // Accounts without a name never match, and a null name never matches either, since
            // equalsIgnoreCase(null) is false.
            if (account.userName != null && account.userName.equalsIgnoreCase(name)) {
                return account;
            }
        }
        return null;
    }

    /** The saved accounts by name, without the lastLoginKey entry. */
    public ArrayList<Account> getAccounts() {
        ArrayList<Account> list = new ArrayList<>();
        // Copying into a TreeMap orders the accounts by key; the "#" check skips lastLoginKey,
        // whose account is also stored under its name and would otherwise appear twice.
        for (Map.Entry<String, ?> e : new TreeMap<>(prefs.getAll()).entrySet()) {
            if (!e.getKey().startsWith("#")) {
                // fromJson returns null for bad JSON, so the list can hold null entries.
                list.add(Account.fromJson((String) e.getValue()));
            }
        }
        return list;
    }

    public Account getAccount(String key) {
        String json = prefs.getString(key, null);
        return json == null ? null : Account.fromJson(json);
    }

    /** Saves account under key; a null account clears the key. */
    public void saveAccount(Account account, String key) {
        if (account == null) {
            // apply writes to disk in the background, while the in-memory value changes at once.
            prefs.edit().remove(key).apply();
        } else {
            prefs.edit().putString(key, account.toJson()).apply();
        }
    }

    public void removeAccount(Account account) {
        // Removes only the name key; lastLoginKey may still hold the same account.
        prefs.edit().remove(account.userName).apply();
    }
}
