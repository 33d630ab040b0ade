{"error":""}
