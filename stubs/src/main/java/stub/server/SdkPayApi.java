package stub.server;

import java.util.Map;

/** Part of the SDK server stand-in (SdkServer): answers the pay/ paths from each request's parameters. */
class SdkPayApi {

    static String answer(String path, Map<String, String> params) {
        return null;
    }
}
