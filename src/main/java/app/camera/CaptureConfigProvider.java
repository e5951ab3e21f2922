package app.camera;

import android.util.Size;

import androidx.camera.core.impl.SessionConfig;
import androidx.camera.core.impl.UseCaseConfig;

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
    public static SessionConfig.Builder createConfig(UseCaseConfig useCaseConfig, Size size, CameraProperties cameraInfo) {
        return SelectNameMatcher.factory.create(useCaseConfig, size, cameraInfo);
    }
}
