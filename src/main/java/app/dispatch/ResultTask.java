package app.dispatch;

import concurrent.ResultFuture;

/**
 * Both switch branches run identical steps, so mode currently has no effect on behaviour.
 */
public final class ResultTask implements Runnable {

    public final int mode;
    public final ResultDispatcher service;
    public final ResultFuture request;
    public final ResultCallback callback;
    public final int seq;

    public ResultTask(ResultDispatcher service, ResultFuture request, ResultCallback callback, int seq, int mode) {
        this.mode = mode;
        this.service = service;
        this.request = request;
        this.callback = callback;
        this.seq = seq;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        int seq = this.seq;
        ResultCallback callback = this.callback;
        ResultFuture request = this.request;
        ResultDispatcher service = this.service;


        switch (mode) {
            case 0: {
                ResultDispatcher dispatcher = service;
                // Throws NullPointerException here if service is null, before the result is read.
                dispatcher.getClass();
                ResultValue value = (ResultValue) ResultDispatcher.getResult(request);
                // A null result delivers nothing and applies no sequence; the sequence is applied
                // only after delivery.
                if (value != null) {
                    dispatcher.deliverResult(callback, value);
                    ResultDispatcher.applySequence(seq, value);
                }
                break;
            }
            default: {
                ResultDispatcher dispatcher = service;

                dispatcher.getClass();

                ResultValue value = (ResultValue) ResultDispatcher.getResult(request);

                if (value != null) {
                    dispatcher.deliverResult(callback, value);
                    ResultDispatcher.applySequence(seq, value);
                }
            }
        }
    }
}
