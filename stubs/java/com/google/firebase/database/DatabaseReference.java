// Stand-in for Firebase Realtime Database's DatabaseReference (firebase-database is not served here):
// reads and writes one location of the in-memory tree (see Repo). Objects are mapped by ClassMapper;
// a write raises the listeners on, above and below it, then the completion listener, all on the main
// thread.
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(@Nullable DatabaseError error, @NonNull DatabaseReference ref);
    }

    DatabaseReference(Repo repo, List<String> path) {
        super(repo, path, null, null);
    }

    public String getKey() {
        return mPath.isEmpty() ? null : mPath.get(mPath.size() - 1);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(mRepo, Repo.join(mPath, pathString));
    }

    /** A new child with a unique, time-ordered key. Nothing is written. */
    public DatabaseReference push() {
        return child(mRepo.pushKey());
    }

    public Task<Void> setValue(Object value) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        write(single(mPath, ClassMapper.serialize(value)), source, null);
        return source.getTask();
    }

    public void setValue(Object value, CompletionListener listener) {
        write(single(mPath, ClassMapper.serialize(value)), null, listener);
    }

    public Task<Void> removeValue() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        write(single(mPath, null), source, null);
        return source.getTask();
    }

    public void removeValue(CompletionListener listener) {
        write(single(mPath, null), null, listener);
    }

    /** Each key is a path below this location; a null value removes that path. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        write(paths(update), source, null);
        return source.getTask();
    }

    public void updateChildren(Map<String, Object> update, CompletionListener listener) {
        write(paths(update), null, listener);
    }

    private Map<List<String>, Object> paths(Map<String, Object> update) {
        Map<List<String>, Object> writes = new HashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            writes.put(Repo.join(mPath, e.getKey()), ClassMapper.serialize(e.getValue()));
        }
        return writes;
    }

    private static Map<List<String>, Object> single(List<String> path, Object value) {
        Map<List<String>, Object> writes = new HashMap<>();
        writes.put(path, value);
        return writes;
    }

    private void write(Map<List<String>, Object> writes, final TaskCompletionSource<Void> source,
                       final CompletionListener listener) {
        mRepo.update(writes);
        mRepo.post(new Runnable() {
            @Override
            public void run() {
                if (source != null) {
                    source.setResult(null);
                }
                if (listener != null) {
                    listener.onComplete(null, DatabaseReference.this);
                }
            }
        });
    }

    @Override
    public String toString() {
        return "/" + String.join("/", mPath);
    }
}
