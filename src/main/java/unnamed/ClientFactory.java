package unnamed;

public interface ClientFactory {
    ClientHandle create(ClientConfig config, String endpoint);
}
