package stub.server;

import java.util.Map;

/** Part of the SDK server stand-in (SdkServer): answers sign-in, register, password mail, third-party sign-in and the pages WebDialog opens from each request's parameters. */
class SdkLoginApi {

    static String answer(String path, Map<String, String> params) {
        return null;
    }
}
