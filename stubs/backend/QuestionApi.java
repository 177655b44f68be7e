package backend;

/** The backend stand-in's Question calls (being written). */
class QuestionApi {
    static void routes(Backend backend) {
    }
}
