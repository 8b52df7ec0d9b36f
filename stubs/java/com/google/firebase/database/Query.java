// Stand-in for Firebase Realtime Database's Query (firebase-database is not served here): a location
// of the in-memory tree (see Repo), optionally filtered by orderByChild(..).equalTo(..).
package com.google.firebase.database;

import java.util.List;

public class Query {
    final Repo mRepo;
    final List<String> mPath;
    final String mOrderByChild;
    final Repo.QuerySpec mSpec;

    Query(Repo repo, List<String> path, String orderByChild, Repo.QuerySpec spec) {
        mRepo = repo;
        mPath = path;
        mOrderByChild = orderByChild;
        mSpec = spec;
    }

    /** Accepted: the whole tree is always in memory. */
    public void keepSynced(boolean keepSynced) {
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        mRepo.addListener(mPath, mSpec, listener, true);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        mRepo.addListener(mPath, mSpec, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        mRepo.removeListener(mPath, listener);
    }

    public Query orderByChild(String path) {
        return new Query(mRepo, mPath, path, null);
    }

    public Query equalTo(String value) {
        if (mOrderByChild == null) {
            throw new IllegalArgumentException("equalTo needs an orderBy first");
        }
        return new Query(mRepo, mPath, mOrderByChild, new Repo.QuerySpec(mOrderByChild, value));
    }
}
