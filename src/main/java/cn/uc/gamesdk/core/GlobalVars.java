/*
 * The name the log classes use for SharedState, the SDK's shared statics.
 */
package cn.uc.gamesdk.core;

import cn.uc.gamesdk.support.SharedState;

public class GlobalVars extends SharedState {
}
