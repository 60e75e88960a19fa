// API server replacement (see ApiServer): the exam endpoints.
package com.meltavex.driving_school.server;

import static com.meltavex.driving_school.server.ApiServer.*;

class ExamApi {

	static void register() {
	}
}
