/*
 * Provides two Java-static entry points whose parameters mirror the Credential Manager
 * get-credential flow: one for a direct request and one for a pending handle from a prepared
 * request. Both bodies are empty, so nothing is checked, no exception is thrown, and neither the
 * callback nor the executor is ever used.
 */
package credential

import android.content.Context
import android.os.CancellationSignal
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialProvider
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.PrepareGetCredentialResponse
import androidx.credentials.exceptions.GetCredentialException
import java.util.concurrent.Executor

abstract class CredentialProviderChecks {
    companion object {

        @JvmStatic
        public fun validateGetCredentialRequest(
            provider: CredentialProvider?,
            request: GetCredentialRequest,
            signal: CancellationSignal?,
            executor: Executor,
            callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>,
        ) {}

        /**
         * Takes a nullable provider and signal like the first method, plus a required context that
         * the empty body never reads.
         */
        @JvmStatic
        public fun validatePendingCredentialHandle(
            provider: CredentialProvider?,
            context: Context,
            pendingGetCredentialHandle: PrepareGetCredentialResponse.PendingGetCredentialHandle,
            signal: CancellationSignal?,
            executor: Executor,
            callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>,
        ) {}
    }
}
