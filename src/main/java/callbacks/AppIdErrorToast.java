package callbacks;

import android.widget.Toast;

import com.valtavo.lib.R;
import com.valtavo.lib.data.pojo.ErrorResponse;
import com.valtavo.lib.data.repo.RepositoryImpl;

public final class AppIdErrorToast implements Runnable {
    public final int mode;
    public final RepositoryImpl repository;
    public final ErrorResponse response;

    public AppIdErrorToast(int mode, RepositoryImpl repository, ErrorResponse response) {
        this.mode = mode;
        this.repository = repository;
        this.response = response;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            default:
                // The server dropped this installation's app id (errors 1007-1011)
                Toast.makeText(this.repository.context, this.repository.context.getString(R.string.api_app_id_error, this.response.getError()), Toast.LENGTH_LONG).show();
                return;
        }
    }
}
