// API server replacement (see ApiServer): the community endpoints.
package com.meltavex.driving_school.server;

import static com.meltavex.driving_school.server.ApiServer.*;

class CommunityApi {

	static void register() {
	}
}
