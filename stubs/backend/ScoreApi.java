package backend;

/** The backend stand-in's Score calls (being written). */
class ScoreApi {
    static void routes(Backend backend) {
    }
}
