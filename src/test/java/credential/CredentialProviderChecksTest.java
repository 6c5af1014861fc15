/*
 * Calls CredentialProviderChecks' two validation methods with a valid request and handle, and
 * asserts only that neither reports back. The executor and both callback methods throw
 * AssertionError if used, so any attempt to run a task or deliver a result or error fails the
 * test.
 */
package credential;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.PendingIntent;
import android.os.CancellationSignal;
import androidx.credentials.*;
import androidx.credentials.exceptions.GetCredentialException;
import java.util.List;
import java.util.concurrent.Executor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CredentialProviderChecksTest {
    @Test
    public void checksAcceptAndNeverCallBack() throws Exception {
        // Any task handed to the executor fails the test, even one that never reaches the
        // callback.
        Executor executor = r -> { throw new AssertionError(); };
        CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback = new CredentialManagerCallback<>() {
            @Override public void onResult(GetCredentialResponse r) { throw new AssertionError(); }
            @Override public void onError(GetCredentialException e) { throw new AssertionError(); }
        };
        // The request holds a single password option, and the first argument to the check is null.
        GetCredentialRequest request = new GetCredentialRequest(List.of(new GetPasswordOption()));
        CredentialProviderChecks.validateGetCredentialRequest(null, request, new CancellationSignal(), executor, callback);
        // the platform handle has no public constructor
        android.credentials.PrepareGetCredentialResponse.PendingGetCredentialHandle platform = ReflectionHelpers.callConstructor(
                android.credentials.PrepareGetCredentialResponse.PendingGetCredentialHandle.class,
                from(Class.forName("android.credentials.CredentialManager$GetCredentialTransportPendingUseCase"), null), from(PendingIntent.class, null));
        // The first and fourth arguments are null here.
        CredentialProviderChecks.validatePendingCredentialHandle(null, RuntimeEnvironment.getApplication(),
                new PrepareGetCredentialResponse.PendingGetCredentialHandle(platform), null, executor, callback);
    }
}
