package app.bridge;

import app.chat.connection.ImManager;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** The bridge's callback for ImManager.logout: the result of a replacement logout. */
public interface ReplacementLogoutCallback extends Function1<ImManager.ReplacementShutdownResult, Unit> {
}
