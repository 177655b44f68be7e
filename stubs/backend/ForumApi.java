package backend;

/** The backend stand-in's Forum calls (being written). */
class ForumApi {
    static void routes(Backend backend) {
    }
}
