// Stand-in for the Cocos2d-x engine's JavaScript bridge; the engine is not rebuilt here, so each
// script is kept instead of run.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {
    public static List<String> scripts = new ArrayList<>();

    public static int evalString(String value) {
        scripts.add(value);
        return 0;
    }
}
