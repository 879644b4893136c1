package app.events;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * Keeps the handlers subscribed to each event class, each with the executor it runs on.
 * Subscribing never calls the handler.
 */
public class EventPublisher {

    /**
     * Receives the events of one type.
     */
    public interface Handler<T> {
        void handle(T event);
    }

    private final Map<Class<?>, List<Subscription<?>>> subscriptions = new ConcurrentHashMap<>();

    private static class Subscription<T> {
        final Executor executor;
        final Handler<? super T> handler;

        Subscription(Executor executor, Handler<? super T> handler) {
            this.executor = executor;
            this.handler = handler;
        }
    }

    public <T> void subscribe(Class<T> type, Executor executor, Handler<? super T> handler) {
        subscriptions.computeIfAbsent(type, k -> new CopyOnWriteArrayList<>())
                .add(new Subscription<>(executor, handler));
    }
}
