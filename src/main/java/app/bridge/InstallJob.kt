/*
 * Passes the id and request straight to ChatService.handle.
 */
package app.bridge

import app.api.ApiRequest
import app.chat.ChatService

internal suspend fun SdkRuntime.Companion.runInstallJob(
    id: Long,
    service: ChatService,
    request: ApiRequest,
) = service.handle(id, request)
