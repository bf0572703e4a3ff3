package ir.brabetix.madyar.WebServices.Base;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import ir.brabetix.madyar.Base.Destroyable;
import ir.brabetix.madyar.R;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Retrofit callback tied to its owner (a screen or service): nothing is done once the owner has
 * been destroyed. A successful answer with a body goes to onSuccessfulResponse; an error answer or
 * a failed call goes to onFailure, which by default tells the user of a connection problem.
 */
public abstract class APICallback<T, D extends Destroyable> implements Callback<T> {

    private static final String TAG = "APICallback";

    private final D owner;

    public APICallback(D owner) {
        this.owner = owner;
    }

    public abstract void onSuccessfulResponse(T response);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (owner.hasDestroyed())
            return;
        if (response.isSuccessful() && response.body() != null) {
            onSuccessfulResponse(response.body());
        } else if (!response.isSuccessful()) {
            onFailure(call, new HttpException(response));
        } else {
            onFailure(call, new IOException("Empty response body"));
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        Log.e(TAG, "Request failed: " + (call != null ? call.request().url() : ""), t);
        if (owner.hasDestroyed())
            return;
        if (owner instanceof Context)
            Toast.makeText((Context) owner, R.string.problemInConnection, Toast.LENGTH_SHORT).show();
    }
}
