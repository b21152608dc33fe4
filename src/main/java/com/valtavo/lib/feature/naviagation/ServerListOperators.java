package com.valtavo.lib.feature.naviagation;

import com.valtavo.lib.App;
import com.valtavo.lib.data.pojo.Server;
import com.valtavo.lib.data.pojo.Status;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.internal.operators.flowable.FlowableFilter;
import io.reactivex.internal.operators.flowable.FlowableToListSingle;

import java.util.List;

/**
 * Each mode picks one behaviour across the three interfaces. Callers must pair the mode with the
 * type they pass in, or the casts throw ClassCastException.
 */
public final class ServerListOperators implements Predicate, Consumer, Function {
    public final int mode;

    public ServerListOperators(int mode) {
        this.mode = mode;
    }

    /**
     * Modes 1 and 6 only call toString(), and every other mode ignores the error.
     */
    @Override // io.reactivex.functions.Consumer
    public void accept(Object obj) {
        switch (this.mode) {
            case 1:
                // Converts the error to a string; the result is unused
                ((Throwable) obj).toString();
                return;
            case 6:
                // Converts the error to a string; the result is unused
                ((Throwable) obj).toString();
                return;
            default:
                // Errors of the ad settings load are ignored
                return;
        }
    }

    // Applies a transformation to the input based on the mode
    @Override // io.reactivex.functions.Function
    public Object apply(Object obj) {
        // The filter keeps items for which test returns true, so only non-FREE servers stay, in
        // list order. An empty input list yields one empty list.
        switch (this.mode) {
            case 4:
                // Filters a list of servers where status is not FREE
                Flowable servers = Flowable.fromIterable((List<Server>) obj);
                ServerListOperators predicate = new ServerListOperators(2);
                FlowableFilter filteredFlowable = new FlowableFilter(servers, predicate);
                // This collects into a single list and wraps it as a Flowable that emits exactly
                // one item.
                return new FlowableToListSingle(filteredFlowable).toFlowable();
            default:
                // Filters a list of servers where status is not FREE
                Flowable servers2 = Flowable.fromIterable((List<Server>) obj);
                // Any mode other than 4 uses predicate mode 3, which tests the same condition as
                // mode 2.
                ServerListOperators predicate2 = new ServerListOperators(3);
                FlowableFilter filteredFlowable2 = new FlowableFilter(servers2, predicate2);
                return new FlowableToListSingle(filteredFlowable2).toFlowable();
        }
    }

    // Predicate to check conditions based on the mode
    @Override // io.reactivex.functions.Predicate
    public final boolean test(Object obj) {
        // A null Integer throws on unboxing here, and a non-Server object in modes 2 or 3 fails
        // the cast.
        switch (this.mode) {
            case 0:
                // Checks if the object is a non-zero integer
                return ((Integer) obj).intValue() != 0;
            case 2:
                // Filters servers with a status other than FREE
                return ((Server) obj).getStatus() != Status.FREE;
            case 3:
                // Filters servers with a status other than FREE
                return ((Server) obj).getStatus() != Status.FREE;
            default:
                // Checks if the object is a non-zero integer
                return ((Integer) obj).intValue() != 0;
        }
    }
}
