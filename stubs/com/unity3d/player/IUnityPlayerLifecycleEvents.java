// Stand-in for the Unity engine's player lifecycle interface: the engine calls these on its host.
package com.unity3d.player;

public interface IUnityPlayerLifecycleEvents {
    void onUnityPlayerUnloaded();

    void onUnityPlayerQuitted();
}
