/*
 * Adds nothing to Cocos2dxGLSurfaceView; it only passes the context to the parent constructor.
 */
package unnamed;

import android.content.Context;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/** The game's GL view. */
public class GameSurfaceView extends Cocos2dxGLSurfaceView {
    public GameSurfaceView(Context context) {
        super(context);
    }
}
