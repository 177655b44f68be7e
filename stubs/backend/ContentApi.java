package backend;

/** The backend stand-in's Content calls (being written). */
class ContentApi {
    static void routes(Backend backend) {
    }
}
