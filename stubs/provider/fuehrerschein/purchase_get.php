{"error":"","language_expire":"","statistic_expire":""}
