package app.camera;

import android.util.Size;

import androidx.camera.core.impl.a3_2;
import androidx.camera.core.impl.t3_2;

import camera.CameraProperties;

public abstract class CaptureConfigProvider {

    static {
        // Reading the factory makes sure its holder class is initialised together with this one.
        SelectNameMatcher.ConfigFactory factory = SelectNameMatcher.factory;
    }

    /**
     * Delegates to the shared factory; the static block above has already initialised its holder
     * class.
     */
    public static a3_2.b_2 createConfig(t3_2 useCaseConfig, Size size, CameraProperties cameraInfo) {
        return SelectNameMatcher.factory.create(useCaseConfig, size, cameraInfo);
    }
}
