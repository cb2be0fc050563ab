package unnamed;

public interface SupportActionModeListener {
    void onSupportActionModeFinished(r6 supportActionMode);

    void onSupportActionModeStarted(r6 supportActionMode);

    r6 onWindowStartingSupportActionMode(q6 supportActionModeCallback);
}
